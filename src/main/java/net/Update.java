package net;

/**
 * The update check of the older library version; MainActivity only constructs it, the check
 * itself is VUpdate.VUpdate.
 */
public class Update {
}
