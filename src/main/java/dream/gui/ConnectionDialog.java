package dream.gui;

import dream.util.PropertyHandler;

import drm.agentbase.Logger;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * <p>
 * Title: DREAM Connection Dialog
 * </p>
 * <p>
 * Description: A dialog graphical representation for the dream
 * <u>ConnectionDialog</u> object. This dialog handles the interconnection
 * behavior in a multi dream environment.
 * </p>
 * 
 */
public class ConnectionDialog extends javax.swing.JDialog implements StatusPrinter {
	/** holds the connection properties, including known groups and machines */
	private Properties connectProps = null;

	private ConnectTableModel meshModel = new ConnectTableModel(this);

	/** holds the list of known machines */
	private ConnectTableModel otherNodesModel = new ConnectTableModel(this);

	private ConnectCellRenderer otherRenderer = new ConnectCellRenderer(this);

	/** returns here on user action and calls doConnect with newprops */
	private Console parent = null;

	/** the propertyhandler to query for the configuration */
	private PropertyHandler propHandler = null;

	private static int MIN_SIZE_X = 400, MIN_SIZE_Y = 350;

	/** the name of the default dream group */
	public static String DEFAULT_GROUP = "default";

	// create all components (which will be instantiated within
	// initComponents())

	private JLabel defaultDreamLabel;
	private JScrollPane jScrollPane1;
	private JButton testAvailButton;
	private JMenuItem jMenuItem2;
	private JButton deleteButton;
	private JPanel bottomButtonPanel;
	private JLabel statusLabel;
	private JPanel jPanel3;
	private JPanel horizontalSepPanel1;
	private JSplitPane jSplitPane1;
	private JPopupMenu jPopupMenu2;
	private JMenuItem deleteItem;
	private JPanel jPanel5;
	private JPanel addDelPanel;
	private JTextField meshName;
	private JLabel knownDreamsLabel;
	private JScrollPane jScrollPane2;
	private JButton cancelButton;
	private JButton saveButton;
	private JTextField newMachineText;
	private JSeparator jSeparator1;
	private JTable otherMachineTable;
	private JPanel verticalSepPanel1;
	private JTable meshTable;
	private JLabel jLabel6;
	private JButton addButton;
	private JButton connectButton;
	private JProgressBar jProgressBar1;
	private JPopupMenu jPopupMenu1;
	private JLabel knownMachinesLabel;
	private JTabbedPane jTabbedPane1;

	/**
	 * Coloring renderer for the machine table. It colors the background of
	 * the default address entries and shows connectivity icons.
	 */
	static class ConnectCellRenderer extends javax.swing.table.DefaultTableCellRenderer {
		private final ConnectionDialog dialog;

		/** marks default list entries. */
		Color defaultFore, defaultBack;

		DefaultTableCellRenderer defRenderer;

		/**
		 * Creates the CellRenderer.
		 * 
		 * @param dialog
		 *            A reference to the ConnectionDialog, where the renderer is
		 *            going to work in.
		 */
		public ConnectCellRenderer(ConnectionDialog dialog) {
			this.dialog = dialog;
			defaultFore = new Color(.15f, .3f, .15f); // dark green foreground
			defaultBack = new Color(.9f, .95f, .9f); // light green background
			defRenderer = new DefaultTableCellRenderer();

			this.conRollIcon = new ImageIcon(this.getClass().getResource(
					"/dream/resources/icons/connect-rollover-16.gif"));

			this.disRollIcon = new ImageIcon(this.getClass().getResource(
					"/dream/resources/icons/disconnect-rollover-16.gif"));
		}

		Icon conRollIcon;

		Icon disRollIcon;

		/**
		 * Provides this specific cell on a table with the correct value.
		 * 
		 * @param table
		 *            A reference to the table, where this cell belongs to.
		 * @param value
		 *            The object value of the cell, that is to be rendered.
		 * @param isSelected
		 *            True, if the cell is currently selected.
		 * @param hasFocus
		 *            True, if the cell currently has the focus.
		 * @param row
		 *            The number of the row in the rendered table to be displayed
		 *            in.
		 * @param column
		 *            The number of the column to be displayed in.
		 */
		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
					column);

			JLabel answer = this;
			JLabel renderComp;
			// default color coding
			String nodeAdr = (String) table.getModel().getValueAt(row, 0);
			// Addresses from the fixed address list get green colors, swapped when the row is
			// selected, and can't be deleted from this dialog.
			if (dialog.propHandler.fetch(ConsoleControl.addressListID).containsValue(
					nodeAdr)) {
				if (!isSelected) {
					this.setBackground(defaultBack);
					this.setForeground(defaultFore);
				} else {
					this.setBackground(defaultFore);
					this.setForeground(defaultBack);
				}
				this
						.setToolTipText("this is a default address and cannot be changed");
			} else {
				// standard graphics
				renderComp = (JLabel) defRenderer.getTableCellRendererComponent(table,
						value, isSelected, hasFocus, row, column);
				renderComp.setToolTipText("right click gives you a context menu");
				answer = renderComp;
			}

			// content setting
			if (column == 0) {
				answer.setHorizontalAlignment(SwingConstants.LEFT);
			} else {
				answer.setHorizontalAlignment(SwingConstants.CENTER);
			}
			// content settings.
			if (value instanceof Boolean) {
				// boolean values are shown as connectivity icons
				answer.setText(null);
				if (((Boolean) value).booleanValue()) {
					answer.setIcon(conRollIcon);
				} else {
					answer.setIcon(disRollIcon);
				}
			} else {
				answer.setIcon(null);
			}
			return answer;
		}
	}

	/** Table model for the group and machine tables; its cells are not editable. */
	static class ConnectTableModel extends DefaultTableModel {
		private final ConnectionDialog dialog;

		/** the number of rows (taken from propertyfiles) which is filled up */
		public int buildupRows;

		ConnectTableModel(ConnectionDialog dialog) {
			this.dialog = dialog;
			// -1 until unpackToTable has filled this model.
			buildupRows = -1;
		}

		/**
		 * Returns the class of the values in the given column, taken from the
		 * first row.
		 * 
		 * @param c
		 *            The number of the column
		 */
		public Class getColumnClass(int c) {
			// The class comes from row 0, so the model must hold at least one row when a column
			// class is asked for.
			return getValueAt(0, c).getClass();
		}

		/**
		 * The content of the cells is not allowed to be changed.
		 * 
		 * @param row
		 *            The row, where to check if editable
		 * @param col
		 *            The column to check for editability
		 */
		public boolean isCellEditable(int row, int col) {
			return false;
		}

		/**
		 * Produces a vector with the values of the table cells in the given
		 * column.
		 * 
		 * @param column
		 *            The column to be processed; the values are returned as the
		 *            result of this method.
		 * @return The vector with all values within the given column.
		 */
		public Collection getColumnValues(int column) {
			Collection answer = new Vector();
			int rows = getRowCount();

			// A column out of range gives an empty collection instead of an exception.
			if (column < 0 || column >= getColumnCount()) {
				return answer;
			} else {
				for (int row = 0; row < rows; row++) {
					answer.add(getValueAt(row, column));
				}
			}

			return answer;
		}
	}

	static class PopupListener extends MouseAdapter {
		private final ConnectionDialog dialog;

		PopupListener(ConnectionDialog dialog) {
			this.dialog = dialog;
		}

		/**
		 * Both press and release are checked because platforms differ in which one is the popup
		 * trigger.
		 */
		public void mousePressed(MouseEvent e) {
			this.maybeShowPopup(e);
		}

		public void mouseReleased(MouseEvent e) {
			this.maybeShowPopup(e);
		}

		private void maybeShowPopup(MouseEvent e) {
			if (e.isPopupTrigger()) {
				// The click point is kept on the menu so the delete item can find which row was
				// under the mouse.
				dialog.jPopupMenu1.putClientProperty("lastLocation", e.getPoint());
				dialog.jPopupMenu1.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

	/**
	 * Creates the dialog and sets the values of the currently used
	 * connections, which are taken from the property handler.
	 * 
	 * @param parent
	 *            The Console dream top-level object of the GUI
	 * @param modal
	 *            Set this dialog to modal
	 * @param propHandler
	 *            The decentralized object where to query for configuration.
	 */
	public ConnectionDialog(Console parent, boolean modal, PropertyHandler propHandler) {
		super(parent, modal);
		this.parent = parent;
		this.propHandler = propHandler;
		// set defaults and intialize components
		setName("connectionDialog");
		// A missing network configuration gives an empty property set, so later reads fall back to
		// their defaults.
		connectProps = propHandler.fetch(ConsoleControl.networkPropID);
		if (connectProps == null) {
			connectProps = new Properties();
		}
		initComponents();

		// Tables get their columns before setTextFields fills them; unpackToTable rejects any
		// template whose length differs from the column count, so with no columns yet every row
		// would be dropped.
		configureMeshesTable(meshTable, meshModel);
		configureNodesTable(otherMachineTable, otherNodesModel);
		setTextFields(connectProps);
		// Ensures at least one known group, so the group table is never empty when first shown.
		if (meshModel.getRowCount() == 0) {
			Vector toInsert = new Vector();
			toInsert.add(DEFAULT_GROUP);
			meshModel.addRow(toInsert);
		}
		if (meshName.getText().length() < 1) {
			meshName.setText(DEFAULT_GROUP);
		}
		Control.ensureSize(this, MIN_SIZE_X, MIN_SIZE_Y);
		initPopups();
		// The first availability test runs after the constructor, on the event thread that owns
		// the tables, so the dialog can open without waiting for the network.
		init();
	}

	public void init() {
		Runnable dialogStarter = new Runnable() {
			public void run() {
				liveChecker(otherNodesModel, meshModel);
			}
		};
		SwingUtilities.invokeLater(dialogStarter);
	}

	public void initPopups() {
		MouseListener popupListener = new PopupListener(this);

		otherMachineTable.addMouseListener(popupListener);
	}

	/**
	 * Creates and lays out the components of the dialog.
	 */
	private void initComponents() {
		jPopupMenu1 = new javax.swing.JPopupMenu();
		deleteItem = new javax.swing.JMenuItem();
		jPopupMenu2 = new javax.swing.JPopupMenu();
		jMenuItem2 = new javax.swing.JMenuItem();
		bottomButtonPanel = new javax.swing.JPanel();
		connectButton = new javax.swing.JButton();
		saveButton = new javax.swing.JButton();
		cancelButton = new javax.swing.JButton();
		knownDreamsLabel = new javax.swing.JLabel();
		knownMachinesLabel = new javax.swing.JLabel();
		verticalSepPanel1 = new javax.swing.JPanel();
		horizontalSepPanel1 = new javax.swing.JPanel();
		jScrollPane1 = new javax.swing.JScrollPane();
		otherMachineTable = new javax.swing.JTable();
		jScrollPane2 = new javax.swing.JScrollPane();
		meshTable = new javax.swing.JTable();
		defaultDreamLabel = new javax.swing.JLabel();
		meshName = new javax.swing.JTextField();
		jSeparator1 = new javax.swing.JSeparator();
		jSplitPane1 = new javax.swing.JSplitPane();
		jProgressBar1 = new javax.swing.JProgressBar();
		statusLabel = new javax.swing.JLabel();
		jTabbedPane1 = new javax.swing.JTabbedPane();
		addDelPanel = new javax.swing.JPanel();
		newMachineText = new javax.swing.JTextField();
		addButton = new javax.swing.JButton();
		jPanel3 = new javax.swing.JPanel();
		deleteButton = new javax.swing.JButton();
		jPanel5 = new javax.swing.JPanel();
		testAvailButton = new javax.swing.JButton();
		jLabel6 = new javax.swing.JLabel();

		deleteItem.setText("delete");
		deleteItem.setToolTipText("removes this item from the table");
		deleteItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				deleteItemActionPerformed(evt);
			}
		});

		jPopupMenu1.add(deleteItem);

		jMenuItem2.setText("Item2");
		jPopupMenu2.add(jMenuItem2);

		getContentPane().setLayout(new GridBagLayout());

		// Closing disposes the dialog; the window listener also re-enables the console's modify
		// action.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("DREAM Connection Dialog");
		setName("connectionDialog");
		addComponentListener(new java.awt.event.ComponentAdapter() {
			public void componentResized(java.awt.event.ComponentEvent evt) {
				formComponentResized(evt);
			}
		});

		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				closeDialog(evt);
			}
		});

		bottomButtonPanel.setLayout(new GridBagLayout());

		connectButton
				.setIcon(new javax.swing.ImageIcon(this.getClass().getResource(
						"/dream/resources/icons/connect-default-16.gif")));
		connectButton.setText("modify");
		connectButton
				.setToolTipText("leave dialog, save data and modify connection (restart local nodes)");
		connectButton.setAlignmentY(0.0F);
		connectButton.setHorizontalAlignment(SwingConstants.LEFT);
		connectButton.setHorizontalTextPosition(SwingConstants.RIGHT);
		connectButton.setMargin(new java.awt.Insets(0, 14, 0, 14));
		connectButton.setRolloverEnabled(true);
		connectButton
				.setRolloverIcon(new javax.swing.ImageIcon(this.getClass().getResource(
						"/dream/resources/icons/connect-rollover-16.gif")));
		connectButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				connectButtonActionPerformed(evt);
			}
		});

		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		bottomButtonPanel.add(connectButton, gridBagConstraints);

		saveButton.setText("save only");
		saveButton
				.setToolTipText("leave dialog without modifying connection, but save data");
		saveButton.setHorizontalTextPosition(SwingConstants.CENTER);
		saveButton.setMargin(new java.awt.Insets(0, 14, 0, 14));
		saveButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				saveButtonActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.weightx = 1.0;
		bottomButtonPanel.add(saveButton, gridBagConstraints);

		cancelButton.setText("cancel");
		cancelButton.setToolTipText("leave the dialog without saving data");
		cancelButton.setHorizontalTextPosition(SwingConstants.CENTER);
		cancelButton.setMargin(new java.awt.Insets(0, 14, 0, 14));
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cancelButtonActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.weightx = 1.0;
		bottomButtonPanel.add(cancelButton, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		getContentPane().add(bottomButtonPanel, gridBagConstraints);

		knownDreamsLabel.setText("known drm groups:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		getContentPane().add(knownDreamsLabel, gridBagConstraints);

		knownMachinesLabel.setText("all known machines:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.gridwidth = 3;
		getContentPane().add(knownMachinesLabel, gridBagConstraints);

		verticalSepPanel1.setMinimumSize(new java.awt.Dimension(6, 6));
		verticalSepPanel1.setPreferredSize(new java.awt.Dimension(6, 6));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 4;
		gridBagConstraints.fill = GridBagConstraints.VERTICAL;
		getContentPane().add(verticalSepPanel1, gridBagConstraints);

		horizontalSepPanel1.setMinimumSize(new java.awt.Dimension(6, 6));
		horizontalSepPanel1.setPreferredSize(new java.awt.Dimension(6, 6));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		getContentPane().add(horizontalSepPanel1, gridBagConstraints);

		jScrollPane1.setViewportView(otherMachineTable);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 2.0;
		gridBagConstraints.weighty = 3.0;
		getContentPane().add(jScrollPane1, gridBagConstraints);

		jScrollPane2
				.setToolTipText("one click selects this group as default, double click  modifies the connection to enter that group instantly");
		meshTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				meshTableMouseClicked(evt);
			}
		});

		jScrollPane2.setViewportView(meshTable);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		getContentPane().add(jScrollPane2, gridBagConstraints);

		defaultDreamLabel.setText("default drm group:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		getContentPane().add(defaultDreamLabel, gridBagConstraints);

		meshName.setText(DEFAULT_GROUP);
		meshName.setToolTipText("enter a new dream here or select from below");
		meshName.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				drmgroupActionPerformed(evt);
			}
		});
		meshName.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent evt) {
				meshNameFocusLost(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		getContentPane().add(meshName, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(2, 0, 3, 0);
		getContentPane().add(jSeparator1, gridBagConstraints);

		jSplitPane1.setDividerLocation(100);
		jSplitPane1.setDividerSize(4);
		jSplitPane1.setAlignmentX(0.5F);
		jSplitPane1.setAlignmentY(0.5F);
		jSplitPane1.setMinimumSize(new java.awt.Dimension(83, 19));
		jSplitPane1.setPreferredSize(new java.awt.Dimension(83, 19));
		jProgressBar1.setToolTipText("shows connection progress");
		jProgressBar1.setBorder(new CompoundBorder(new EmptyBorder(new Insets(0, 0, 0, 0)),
				new LineBorder(new Color(0, 0, 0))));
		jProgressBar1.setMaximumSize(new java.awt.Dimension(0, 0));
		jProgressBar1.setMinimumSize(new java.awt.Dimension(0, 0));
		jProgressBar1.setPreferredSize(new java.awt.Dimension(100, 15));
		jProgressBar1.setAutoscrolls(true);
		jSplitPane1.setLeftComponent(jProgressBar1);

		statusLabel.setText("status: ready.");
		statusLabel.setAlignmentX(0.5F);
		statusLabel.setBorder(new EmptyBorder(new Insets(0, 4, 0, 4)));
		statusLabel.setMaximumSize(new java.awt.Dimension(77, 15));
		statusLabel.setMinimumSize(new java.awt.Dimension(77, 15));
		statusLabel.setPreferredSize(new java.awt.Dimension(77, 15));
		statusLabel.setAutoscrolls(true);
		statusLabel.setHorizontalTextPosition(SwingConstants.LEADING);
		jSplitPane1.setRightComponent(statusLabel);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 9;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(2, 0, 0, 0);
		getContentPane().add(jSplitPane1, gridBagConstraints);

		addDelPanel.setLayout(new GridBagLayout());

		newMachineText
				.setToolTipText("insert machine name here and click add (or press carriage return)");
		newMachineText.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jTextField1ActionPerformed(evt);
				newMachineTextActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		addDelPanel.add(newMachineText, gridBagConstraints);

		addButton.setText("add this machine");
		addButton
				.setToolTipText("add the machine in the text field above to the known machines table");
		addButton.setMargin(new Insets(0, 10, 0, 10));
		addButton.setMaximumSize(new java.awt.Dimension(0, 0));
		addButton.setMinimumSize(new java.awt.Dimension(50, 23));
		addButton.setPreferredSize(new java.awt.Dimension(50, 23));
		addButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				addButtonActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		addDelPanel.add(addButton, gridBagConstraints);

		jPanel3.setMinimumSize(new java.awt.Dimension(6, 6));
		jPanel3.setPreferredSize(new java.awt.Dimension(6, 6));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		addDelPanel.add(jPanel3, gridBagConstraints);

		deleteButton.setText("delete selected machine(s)");
		deleteButton.setToolTipText("select machines first, then press button");
		deleteButton.setMargin(new Insets(0, 10, 0, 10));
		deleteButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				deleteButtonActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		addDelPanel.add(deleteButton, gridBagConstraints);

		jTabbedPane1.addTab("add/del machines", null, addDelPanel, "");

		jPanel5.setLayout(new java.awt.GridBagLayout());

		testAvailButton.setText("test availability");
		testAvailButton
				.setToolTipText("performs a network availability test on the named machines");
		testAvailButton.setMargin(new Insets(0, 10, 0, 10));
		testAvailButton.setPreferredSize(new java.awt.Dimension(50, 23));
		testAvailButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				testAvailButtonActionPerformed(evt);
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		jPanel5.add(testAvailButton, gridBagConstraints);

		jTabbedPane1.addTab("test network", null, jPanel5, "");

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridheight = 3;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.4;
		getContentPane().add(jTabbedPane1, gridBagConstraints);

		jLabel6.setText("actions:");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		getContentPane().add(jLabel6, gridBagConstraints);

		pack();
		java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit()
				.getScreenSize();
		// Fixes the size after pack and centers it, e.g. a 1280 pixel wide screen puts the left
		// edge at 440.
		this.setSize(new java.awt.Dimension(400, 300));
		this.setLocation((screenSize.width - 400) / 2, (screenSize.height - 300) / 2);
	}

	final void meshNameFocusLost(FocusEvent evt) {
		// Leaving the field adds the typed group to the known table, the same as pressing Enter.
		drmgroupActionPerformed(null);
	}

	private void deleteItemActionPerformed(ActionEvent evt) {
		JMenuItem menu = (JMenuItem) evt.getSource();
		JPopupMenu firedAt = (JPopupMenu) menu.getParent();
		// rowAtPoint gives -1 when the click was outside every row.
		Point pos = (Point) firedAt.getClientProperty("lastLocation");
		JTable tab = (JTable) firedAt.getInvoker();

		((DefaultTableModel) tab.getModel()).removeRow(tab.rowAtPoint(pos));
	}

	final void formComponentResized(ComponentEvent evt) {
		Control.ensureSize(this, MIN_SIZE_X, MIN_SIZE_Y);
	}

	private void deleteButtonActionPerformed(ActionEvent evt) {
		deleteSelected(otherMachineTable);
	}

	final void meshTableMouseClicked(MouseEvent evt) {
		int index = meshTable.rowAtPoint(evt.getPoint());

		/*
		 * save the state of previous default mesh, since we are selecting a
		 * different one
		 */
		if (index > -1) {
			saveDefaultToKnown();
			meshName.setText((String) meshTable.getModel().getValueAt(index, 0));
		}
		// A double click also applies the connection with the clicked group, as the modify button
		// does.
		if (evt.getClickCount() == 2 && index > -1) {
			// calls click on connect button
			connectButtonActionPerformed(new ActionEvent(meshTable, 0, "connect"));
		}
	}

	private void testAvailButtonActionPerformed(ActionEvent evt) {
		liveChecker(otherNodesModel, meshModel);
	}

	private void otherMachineListMouseClicked(MouseEvent evt) {
	}

	private void newMachineTextActionPerformed(ActionEvent evt) {
		addButtonActionPerformed(evt);
	}

	private void jTextField1ActionPerformed(ActionEvent evt) {

	}

	private void addButtonActionPerformed(ActionEvent evt) {
		String newOther = newMachineText.getText().trim();
		Object[] newRow = new Object[3];
		boolean found = false;

		newRow[1] = "";
		newRow[2] = new Boolean(false);
		if (newOther.length() > 0) {
			// The trimmed name must match an existing entry exactly to count as a duplicate; empty
			// input adds nothing.
			for (int row = 0; !found && row < otherNodesModel.getRowCount(); row++) {
				found = (newOther.compareTo((String) otherNodesModel.getValueAt(row, 0)) == 0);
			}
			if (!found) {
				newRow[0] = newOther;
				// A new machine starts as not alive and is tested at once, unless a test round is
				// still running.
				otherNodesModel.addRow(newRow);
				liveChecker(otherNodesModel, meshModel);
			}
		}
	}

	private void meshListMouseClicked(MouseEvent evt) {
	}

	private void drmgroupActionPerformed(ActionEvent evt) {
		String newMesh = getMeshName();

		// Blank text yields null and adds nothing; a group already listed is not added again.
		if (!(newMesh == null || meshModel.getColumnValues(0).contains(newMesh))) {
			Vector toInsert = new Vector();
			toInsert.add(newMesh);
			meshModel.addRow(toInsert);
		}
	}

	private void saveButtonActionPerformed(ActionEvent evt) {
		updateProps(this.connectProps);
		// Re-enabled on every way out of the dialog.
		parent.connectModAction.setEnabled(true);
		shutdown();
	}

	private void cancelButtonActionPerformed(ActionEvent evt) {
		parent.connectModAction.setEnabled(true);
		shutdown();
	}

	private void connectButtonActionPerformed(ActionEvent evt) {
		Properties startProps = new Properties();

		// Saves the fields first so the group written to connectProps is the one shown.
		updateProps(connectProps);
		// Port defaults to 10101 and group to "default" when none is stored.
		startProps.setProperty("port", connectProps.getProperty("port", "10101"));
		startProps.setProperty("group", connectProps.getProperty("group", DEFAULT_GROUP));
		// Only machines found alive by the last test are handed to the new connection; the saved
		// list keeps all of them.
		packToProp(startProps, otherNodesModel, "base.", "", true);
		parent.doConnect(startProps, true, null);
		parent.connectAction.setConnect(false);
		parent.connectModAction.setEnabled(true);
		shutdown();
	}

	final void closeDialog(WindowEvent evt) {
		parent.connectModAction.setEnabled(true);
		shutdown();
	}

	private void configureNodesTable(JTable table, DefaultTableModel tabMod) {
		TableColumn column = null;

		table.setModel(tabMod);
		tabMod.addColumn("machine");
		tabMod.addColumn("dream");
		tabMod.addColumn("alive");
		column = table.getColumnModel().getColumn(0);
		column.setPreferredWidth(150);
		column.setCellRenderer(otherRenderer);
		column = table.getColumnModel().getColumn(1);
		column.setPreferredWidth(50);
		column.setCellRenderer(otherRenderer);
		column = table.getColumnModel().getColumn(2);
		column.setPreferredWidth(30);
		column.setCellRenderer(otherRenderer);
	}

	private void configureMeshesTable(JTable table, DefaultTableModel meshesMod) {
		table.setModel(meshesMod);
		meshesMod.addColumn("dream");
	}

	private void deleteSelected(JTable table) {
		ListSelectionModel rowSM = table.getSelectionModel();
		int min = rowSM.getMinSelectionIndex();
		int max = rowSM.getMaxSelectionIndex();
		ConnectTableModel tabModel = (ConnectTableModel) table.getModel();

		if (min >= 0) {
			// The upper bound is read again on every pass because the selection moves down with
			// each removed row.
			for (int i = min; i <= rowSM.getMaxSelectionIndex(); i++) {
				if (rowSM.isSelectedIndex(i)) {
					tabModel.removeRow(i);
					// The next row has moved into index i, so it has to be checked again.
					i--; // the removal will enforce a downsize
				}
			}
		}
	}

	/**
	 * Raised once for each checker thread started and lowered when each one ends, found alive or
	 * not; both on the event thread.
	 */
	int numOfAliveThreads = 0;

	/**
	 * Starts one MachineChecker thread per group and machine pair, e.g. 2 known groups and 3
	 * machines start 6 threads. It returns at once while an earlier round still has threads
	 * counted, so repeated clicks don't stack rounds.
	 */
	private void liveChecker(DefaultTableModel machineTab, DefaultTableModel meshTab) {
		InetAddress newHost = null;
		int port = 0;
		int updateTimeout = Integer.parseInt(connectProps.getProperty(
				"aliveTimeout", "5000"));
		if (aliveTerminated() < 0) {
			return;
		}
		int meshes = meshTab.getRowCount();
		int nodes = machineTab.getRowCount();

		if (nodes > 0 && meshes > 0) {
			try {
				// The timer runs one second longer than each check's own timeout, e.g. 5000 ms
				// gives 6000 ms. aliveTerminated is passed by reflection, so renaming it breaks
				// this call, which is then only logged.
				Control.installProgressTimer(this, jProgressBar1, statusLabel,
						updateTimeout + 1000, false, getClass().getMethod(
								"aliveTerminated", null),
						this, null, null, 0, "Machine availability test started.",
						"Machine availability test successfully finished.",
						"Machine availability test finished.",
						"Network error during availability test, aborted.", Integer
								.parseInt(connectProps.getProperty("clearDelay", "-1")),
						"status: ready.");
			} catch (Exception ex) {
				Logger.warning(getClass().getName(), "during installProgressTimer ", ex);
			}
			// Every row is reset to no group and not alive before the threads start, so a machine
			// that stopped answering doesn't keep an old alive mark.
			for (int n = 0; n < nodes; n++) {
				machineTab.setValueAt("", n, 1);
				machineTab.setValueAt(new Boolean(false), n, 2);
			}
			for (int m = 0; m < meshes; m++) {
				for (int i = 0; i < nodes; i++) {
					newHost = null;
					String nodeName = (String) machineTab.getValueAt(i, 0);
					String meshName = (String) meshTab.getValueAt(m, 0);
					int nameLen = nodeName.length();
					int namePart = nodeName.indexOf(":");

					// Only entries of the form host:port are checked. An entry with no colon, or
					// with the colon first, or with no number after the colon, leaves newHost null
					// and is skipped. Example: "node7:10101" gives host "node7" and port 10101.
					if (namePart > 0) {
						try {
							newHost = InetAddress.getByName(nodeName.substring(0,
									namePart));
						} catch (java.net.UnknownHostException ex) {
							newHost = null;
						}
						try {
							port = Integer.parseInt(nodeName.substring(namePart + 1,
									nameLen));
						} catch (NumberFormatException ex) {
							newHost = null;
						}
					}
					// A machine that answers for several groups gets its group cell set by
					// whichever thread writes last.
					if (newHost != null) {
						// check each machine and group in its own thread
						MachineChecker checkOne = new MachineChecker(this, newHost, port,
								meshName, updateTimeout, i, 2, 1, machineTab);
						numOfAliveThreads++;
						checkOne.start();
					}
				}
			}
		}
	}

	/**
	 * Callback for the progress timer.
	 * 
	 * @return The negated number of availability check threads still running.
	 */
	public int aliveTerminated() {
		// Negated so that a non-negative result means no availability thread is still running;
		// liveChecker relies on that sign.
		return -numOfAliveThreads;
	}

	/** does everything that needs to be done before really destroy this object */
	private void shutdown() {
		setVisible(false);
		dispose();
	}

	/**
	 * sets the data collected in props to the table target. template gives the
	 * row to insert; its first column is replaced by each address from props.
	 */
	private void unpackToTable(Properties props, ConnectTableModel target,
			String baseString, String appendString, Object[] template) {
		String newElem = null;
		String request = null;
		int counter = 1;
		Object firstCol = template[0];

		// A wrong template size prints an error and adds no rows.
		if (template.length != target.getColumnCount()) {
			System.err.println(this.getClass()
					+ ".unpackToTable(): invalid template cardinality");
			return;
		}
		// Reads baseString+1, +2, ... until the first missing key, so nothing after a gap in the
		// numbering is loaded. Empty values and addresses already in column 0 are skipped but
		// still counted.
		while ((newElem = props.getProperty(baseString + String.valueOf(counter)
				+ appendString)) != null) {
			if (newElem.compareTo("") != 0
					&& !target.getColumnValues(0).contains(newElem)) {
				// addRow copies the array into a new row, so one template serves every row; its
				// first cell is put back afterwards.
				template[0] = newElem;
				target.addRow(template);
			}
			counter++;
		}
		counter--;
		// Counts the keys read, including skipped ones, not the rows added.
		target.buildupRows = counter;
		template[0] = firstCol;

	}

	/**
	 * packs the data available from target to props. If onlyAlive is set, only
	 * those data that have a <code>true</code> connectivity value will be
	 * recorded in the properties.
	 */
	private void packToProp(Properties props, ConnectTableModel target,
			String baseString, String appendString, boolean onlyAlive) {
		int rowWritten = 1;
		int rows = target.getRowCount();
		Set oldKeys = props.keySet();
		Vector toDelete = new Vector();

		// All keys with the prefix are removed first, so entries from a longer earlier list can't
		// survive behind the new ones. Keys are gathered before removal because removing during
		// iteration over the key set would fail.
		if (oldKeys != null) {
			// cleanout
			Iterator keyIt = oldKeys.iterator();

			while (keyIt.hasNext()) {
				String propName = (String) keyIt.next();
				if (propName.startsWith(baseString)) {
					toDelete.add(propName);
				}
			}
			for (int i = 0; i < toDelete.size(); i++) {
				props.remove(toDelete.get(i));
			}
		}
		// Keys are numbered from 1 with no gaps, which unpackToTable needs because it stops at the
		// first missing number. Example with onlyAlive: rows a (alive), b (dead), c (alive) give
		// base.1=a and base.2=c.
		for (int counter = 0; counter < rows; counter++) {
			if (!onlyAlive || ((Boolean) target.getValueAt(counter, 2)).booleanValue()) {
				props.setProperty(baseString + String.valueOf(rowWritten) + appendString,
						(String) target.getValueAt(counter, 0));
				rowWritten++;
			}
		}
	}

	/**
	 * inserts the currently entered meshName into the known mesh table, unless
	 * the mesh is already in there.
	 */
	private void saveDefaultToKnown() {
		String defaultMesh = getMeshName();

		if (!(defaultMesh == null || meshModel.getColumnValues(0).contains(defaultMesh))) {
			Vector toInsert = new Vector();
			toInsert.add(defaultMesh);
			meshModel.addRow(toInsert);
		}
	}

	/** @return the currently entered meshname from the dialog or null */
	private String getMeshName() {
		String connectMesh = meshName.getText();
		String answer = null;

		if (connectMesh != null) {
			connectMesh = connectMesh.trim();
			if (connectMesh.length() > 0) {
				answer = connectMesh;
			}
		}
		return answer;
	}

	private void updateProps(Properties confProps) {
		String connectMesh = null;

		connectMesh = getMeshName();
		if (connectMesh != null) {
			// The group is always written to connectProps, whatever confProps is passed.
			connectProps.setProperty("group", connectMesh);
		}
		packToProp(confProps, otherNodesModel, "base.", "", false);
		packToProp(confProps, meshModel, "knownMesh.", "", false);
	}

	/**
	 * sets the content of the group field and the two tables. The data of the
	 * current connection is contained in given props.
	 */
	private void setTextFields(Properties confProps) {
		if (confProps != null) {
			// The field may get no text here if no group is stored; the constructor then falls
			// back to DEFAULT_GROUP.
			meshName.setText(confProps.getProperty("group"));
			unpackToTable(confProps, meshModel, "knownMesh.", "", new Object[] { "" });
			unpackToTable(confProps, otherNodesModel, "base.", "", new Object[] { "", "",
					new Boolean(false) });
			// Default addresses are added after the saved machines and only if not already listed,
			// so a saved copy stays as it is.
			unpackToTable(propHandler.fetch(ConsoleControl.addressListID),
					otherNodesModel, "base.sysresource.", "", new Object[] { "", "",
							new Boolean(false) });
		}
	}

	/** implements {@link StatusPrinter} */
	public String getDefaultMessage() {
		return STAT_READY;
	}

	/** implements {@link StatusPrinter} */
	public String getStatusMessage() {
		return statusLabel.getText();
	}

	/** implements {@link StatusPrinter} */
	public void printStatusMessage(String message) {
		int clearDelay = 0;
		try {
			// A clearDelay that isn't a number falls back to 0.
			clearDelay = Integer.parseInt(propHandler.getProperty("clearDelay", "0"));
		} catch (NumberFormatException ex) {
			// move on and use default
		}
		Control.setStatus(this, statusLabel, message, clearDelay);
	}
}
