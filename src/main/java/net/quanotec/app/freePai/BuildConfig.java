package net.quanotec.app.freePai;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
