package com.calmelio.ctm.android.meeting;

/**
 * <p>
 * Product and deployment information of the server.
 */
public interface IServerVersion {
	/**
	 * <p>
	 * Get the deployment name of the server.
	 * 
	 * @return deployment name of the server
	 */
	public String getDeploymentName();

	/**
	 * <p>
	 * Get the version of the server.
	 * 
	 * @return version of the server
	 */
	public String getProductVersion();

	/**
	 * <p>
	 * This class is used to compare two product version strings.
	 * 
	 * <p>
	 * Assuming <code>versionA</code> and <code>versionB</code> are product version strings of the same type.
	 * <code>VersionComparator.compareProductVersion(versionA, versionB)</code> works just like
	 * <code>versionA.compareTo(versionB)</code>. That is, if the product version of <code>versionA</code> is lower, an
	 * <code>int</code> less than zero is returned; if the product version of <code>versionA</code> is higher, an
	 * <code>int</code> greater than zero is returned; if they are equal, zero is returned. Additionally, if
	 * <code>versionA</code> is <code>null</code> and <code>versionB</code> is not, a number greater than zero is
	 * returned; if <code>versionA</code> is not <code>null</code> and <code>versionB</code> is, a number less than zero
	 * is returned.
	 */
	public static class VersionComparator {
		/**
		 * <p>
		 * Compare two product version strings.
		 * 
		 * <p>
		 * A product version string consists of sub-versions, which are separated by '.'. This method will compare the
		 * sub-versions one by one, and returns the result immediately after a nonequal pair is found. If one
		 * <code>String</code> contains more sub-versions, and all corresponding sub-versions are equal, the longer
		 * <code>String</code> will be considered to be higher.
		 * 
		 * <p>
		 * Some examples:
		 * <ol>
		 * <li>compareProductVersion("1.2.3", "1.2") > 0</li>
		 * <li>compareProductVersion("1.3", "1.2") > 0</li>
		 * <li>compareProductVersion("1.0.9", "2") < 0</li>
		 * <li>compareProductVersion("1.0.9", "1.0.7") > 0</li>
		 * <li>compareProductVersion("1.0.2", "1.0.2") == 0</li>
		 * </ol>
		 * 
		 * @param versionA
		 *            a string containing product version
		 * @param versionB
		 *            another string containing product version
		 * @return an <code>int</code> less than zero if the first product version is lower; greater than zero if the
		 *         first product version is higher; or zero if both versions are equal
		 */
		public static int compareProductVersion(String versionA, String versionB) {
			// A null version sorts after any non-null one, the reverse of the usual nulls-first
			// ordering.
			if (versionA == null && versionB == null)
				return 0;
			if (versionA == null && versionB != null)
				return 1;
			if (versionA != null && versionB == null)
				return -1;
			// Each part is parsed with Integer.parseInt, so a non-numeric or empty part such as
			// "1.x" or "1..2" throws NumberFormatException rather than comparing.
			String[] aParts = versionA.split("\\.");
			String[] bParts = versionB.split("\\.");
			// Missing trailing parts count as zero, so "1.2" and "1.2.0" compare equal; a longer
			// string is higher only when its extra parts are nonzero.
			int length = Math.max(aParts.length, bParts.length);
			for (int i = 0; i < length; ++i) {
				int aPart = i < aParts.length ? Integer.parseInt(aParts[i]) : 0;
				int bPart = i < bParts.length ? Integer.parseInt(bParts[i]) : 0;
				if (aPart < bPart)
					return -1;
				if (aPart > bPart)
					return 1;
			}
			return 0;
		}
	}
}
