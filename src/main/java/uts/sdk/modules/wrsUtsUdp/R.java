package uts.sdk.modules.wrsUtsUdp;

public final class R {
    private R() {}
}
