package zenrimex.jaltadex.rootlib;

public final class R {
}
