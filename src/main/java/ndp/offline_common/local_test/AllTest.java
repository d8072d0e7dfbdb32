package ndp.offline_common.local_test;

/**
 * Entry point for the local tests.
 */
public class AllTest {
	/**
	 * Only the OnTimer test runs here; the other test classes are not called from main.
	 */
	public static void main (String[] args) {
		(new TestOnTimer()).testAll();
	}
}
