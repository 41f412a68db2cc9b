package ishell.device;

/**
 * Long-running device operations.
 */
public enum Operation {
	NONE, PROGRAM, READ_MAC, WRITE_MAC
}
