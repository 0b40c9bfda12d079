// Stand-in for the maker's web-view SDK ScriptParams: how a page wants a page that it opens shown.
package com.renvozo.webview.mtscript;

public class ScriptParams {
    public boolean m_is_bg_color_transparent;
}
