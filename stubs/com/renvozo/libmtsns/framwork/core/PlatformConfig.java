// Stand-in for the social SDK's platform configuration base (the maker's social SDK); no platform reads one here.
package com.renvozo.libmtsns.framwork.core;

public class PlatformConfig {
}
