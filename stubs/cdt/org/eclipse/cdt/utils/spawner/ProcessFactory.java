/*
 * Stand-in for org.eclipse.cdt.utils.spawner.ProcessFactory of the Eclipse CDT core (its native
 * spawner is not served by any Maven registry). CPPFilt calls only getFactory() and exec(cmd, env);
 * here exec runs the command with Runtime.exec.
 */
package org.eclipse.cdt.utils.spawner;

import java.io.IOException;

/**
 * Starts external processes for the CDT utilities.
 */
public class ProcessFactory {

	private static final ProcessFactory instance = new ProcessFactory();

	/**
	 * Returns the one factory.
	 */
	public static ProcessFactory getFactory() {
		return instance;
	}

	/**
	 * Runs cmd with the environment env (null = the inherited one).
	 */
	public Process exec(String[] cmd, String[] env) throws IOException {
		return Runtime.getRuntime().exec(cmd, env);
	}
}
