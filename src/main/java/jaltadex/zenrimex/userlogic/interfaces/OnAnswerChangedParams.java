package jaltadex.zenrimex.userlogic.interfaces;

/**
 * Carries two flags, re-render page and auto-advance, both false by default.
 */
public class OnAnswerChangedParams {
    public boolean ReRenderPage = false;
    public boolean AutoAdvance = false;
}
