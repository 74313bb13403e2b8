/*
 * Holds shared constants; the mask ORs FullProjects (8) with NoSimpleProjects (4) to give 12.
 */
package jaltadex.zenrimex.logic.server_client_enums;

public class Consts {
	public static final int kOrgFlagsMASTEROnlyMask = eOrgFlags.FullProjects.getValue() | eOrgFlags.NoSimpleProjects.getValue();
	public static final String kAdminGroup = "Administrators";
	public static final String kOrgAdminGroup = "Organization Administrators";
}
