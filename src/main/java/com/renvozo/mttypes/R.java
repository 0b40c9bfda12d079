package com.renvozo.mttypes;

public final class R {
}
