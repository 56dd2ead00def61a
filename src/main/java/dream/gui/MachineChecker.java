package dream.gui;

import drm.agentbase.Logger;
import drm.core.Node;

import java.net.InetAddress;

import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * A new thread per each ping.
 */
class MachineChecker extends Thread {
	InetAddress target;

	String mesh;

	int portNo, timeout, tableRow, aliveCol, meshCol;

	private final DefaultTableModel machineTab;

	private final ConnectionDialog dialog;

	MachineChecker(ConnectionDialog dialog, InetAddress adr, int port, String meshName,
			int timeoutMs, int row, int aliveColumn, int meshColumn,
			DefaultTableModel machineTab) {
		super();
		this.dialog = dialog;
		this.machineTab = machineTab;
		this.target = adr;
		this.portNo = port;
		this.mesh = meshName;
		this.timeout = timeoutMs;
		this.tableRow = row;
		this.aliveCol = aliveColumn;
		this.meshCol = meshColumn;
	}

	public void run() {
		final String answer = Node.getBaseName(target, portNo, mesh, timeout);

		// The table and the running count belong to the event thread, which reads and raises
		// them; written there too, no update is lost when checkers end together.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Only an answering machine is written to the table; a silent one keeps the
				// not-alive mark set before the round started.
				if (answer != null) {
					// only if alive, add this to the table!
					synchronized (machineTab) {
						machineTab.setValueAt(mesh, tableRow, meshCol);
						machineTab.setValueAt(new Boolean(true), tableRow, aliveCol);
					}
					Logger.debug(MachineChecker.this.getClass().getName() + "#run", "target " + target
							+ ", asked for group: " + mesh + ", returns: " + answer);
				}
				// Lowered on every outcome so the dialog's running count can reach zero.
				dialog.numOfAliveThreads--;
			}
		});
	}
}
