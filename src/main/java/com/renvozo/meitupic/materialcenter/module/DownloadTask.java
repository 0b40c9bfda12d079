/*
 * Holds one caller's request to download a set of modules: the callback to report to, the modules
 * it waits for, and two flags that the manager reads and clears as the download proceeds.
 */
package com.renvozo.meitupic.materialcenter.module;

import com.renvozo.meitupic.materialcenter.module.callback.ModuleCallback;

public class DownloadTask
{
	/**
	 * Set by cancelDownloads; doDownload consumes it by resetting it to false when it refuses to
	 * start a module of this task.
	 */
	private boolean cancelled;
	private boolean done;
	private ModuleCallback callback;
	private ModuleEnum[] modules;

	public DownloadTask(ModuleCallback callback, ModuleEnum[] modules)
	{
		done = false;
		cancelled = false;
		this.callback = callback;
		this.modules = modules;
	}

	public boolean isCancelled()
	{
		return cancelled;
	}

	public void setCancelled(boolean value)
	{
		cancelled = value;
	}

	public ModuleCallback getCallback()
	{
		return callback;
	}

	public ModuleEnum[] getModules()
	{
		return modules;
	}

	public boolean isDone()
	{
		return done;
	}

	public void setDone(boolean value)
	{
		done = value;
	}

	/**
	 * Compares by identity, and a null module array yields false.
	 */
	public boolean containsModule(ModuleEnum module)
	{
		boolean result = false;
		if(modules != null)
		{
			for(int i=0; i<modules.length; ++i)
			{
				if(module == modules[i])
				{
					return true;
				}
			}
		}

		return result;
	}

	/**
	 * A null array gives false, but an empty one gives true because the loop never runs.
	 */
	public boolean allModulesUsable()
	{
		boolean result = false;
		if(modules != null)
		{
			for(int i=0; i<modules.length; ++i)
			{
				if(!modules[i].isUsable())
				{
					return false;
				}
			}

			return true;
		}

		return result;
	}
}
