package com.belrebex.framework;

public final class BuildConfig {}
