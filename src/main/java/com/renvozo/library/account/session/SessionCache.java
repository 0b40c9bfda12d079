package com.renvozo.library.account.session;

public class SessionCache {
}
