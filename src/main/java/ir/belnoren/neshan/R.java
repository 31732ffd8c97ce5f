package ir.belnoren.neshan;

public final class R {
    private R() {}
}
