package zenrimex.jaltadex.mozilla;

public final class R {
}
