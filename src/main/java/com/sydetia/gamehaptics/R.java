package com.sydetia.gamehaptics;

public final class R {
  private R() {}
}
