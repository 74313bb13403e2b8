/*
 * Carries one public field, DefaultSource, which is null until assigned.
 */
package jaltadex.zenrimex.userlogic.interfaces;

    public class AttachmentSourceParams
    {
        public eAttachmentSource DefaultSource;
    }
