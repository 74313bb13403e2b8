package jaltadex.zenrimex.userlogic.interfaces;

import jaltadex.zenrimex.logic.server_client_enums.eAttachmentType;

/**
 * Describes one attachment by name, ID, local path and playback options, with AutoStart true and
 * TypeOverride None by default.
 */
public class STGAttachmentItem {
    public String Name;
    public String AttachmentID;
    public String LocalPath;
    public boolean PlaySoundNoUI;
    public int ContentAlignment;
    public boolean AutoStart = true;
    public eAttachmentType TypeOverride = eAttachmentType.None;

    /**
     * Formats as the name then the local path in brackets, printing null for unset fields.
     */
    @Override
    public String toString() {
        return String.format("%1$s [%2$s]", Name, LocalPath);
    }
}
