/*
 * Mutable holder of one setting's state: an enabled flag that defaults to true and a string value
 * that defaults to "auto", with plain getters and setters and no validation.
 */
package com.renvozo.app.meitucamera.settings;

/**
 * 各设置的状态
 */
public class SettingState
{
    private boolean enabled = true;
    private String value = "auto";

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled( boolean enabled )
    {
        this.enabled = enabled;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue( String value )
    {
        this.value = value;
    }
}
