/*
 * Loads plugin classes by name, first from the internal list and then from the external one. It
 * keeps one instance per class name in load order and passes each lifecycle call to them in that
 * order. Until initPlugins runs the lists are empty, so every callback does nothing and
 * onActivityResult returns false.
 */
package com.solsatra.android.GAND.GloftSOMP.PackageUtils.PluginSystem;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.ViewGroup;

import java.util.ArrayList;

public class PluginDispatcher {
	private ArrayList<Plugin> plugins = null;
	private ArrayList<String> pluginNames = null;

	public PluginDispatcher() {
		if (this.plugins == null) {
			this.plugins = new ArrayList<>();
			this.pluginNames = new ArrayList<>();
		}
		else {
			Log.e("ACP_LOGGER", "Error: Trying to load multiple dispatchers");
		}
	}

	private void validatePlugins() {
		for (int i = 0; i < this.pluginNames.size(); i++) {
		}
	}

	/**
	 * Each name is tried with Class.forName, then with the system class loader. A class that
	 * neither loader finds, that cannot be created with a no-argument constructor, or that does
	 * not implement Plugin is skipped, and the loop goes on.
	 */
	private void loadPlugins(Activity activity, ViewGroup layout, String[] classNames) {
		for (int i = 0; i < classNames.length; i++) {
			String pluginClassName = classNames[i];
			Class pluginClass = null;

			try {
				pluginClass = Class.forName(pluginClassName);
			}
			catch (ClassNotFoundException ex1) {
				ex1.printStackTrace();
			}

			if (pluginClass == null) {
				try {
					pluginClass = ClassLoader.getSystemClassLoader().loadClass(pluginClassName);
				}
				catch (ClassNotFoundException ex2) {
					ex2.printStackTrace();

					continue;
				}
			}

			Object pluginObject = null;

			try {
				pluginObject = pluginClass.newInstance();
			}
			catch (Exception ex3) {
				ex3.printStackTrace();

				continue;
			}

			if (pluginObject instanceof Plugin) {
				Plugin plugin = (Plugin)pluginObject;

				// Registration comes before init, and init runs even when registerPlugin dropped
				// this instance as a duplicate name.
				registerPlugin(plugin);
				plugin.init(activity, layout);
			}
		}
	}

	public void initPlugins(Activity activity, ViewGroup layout) {
		loadPlugins(activity, layout, PluginListInternal.classNames);
		loadPlugins(activity, layout, PluginListExternal.classNames);

		validatePlugins();
	}

	/**
	 * The first plugin that returns true claims the result; later plugins are not asked.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean r = false;
		for (int i = 0; i < this.plugins.size(); i++) {
			Plugin plugin = this.plugins.get(i);
			if (plugin.onActivityResult(requestCode, resultCode, data)) {
				r = true;
				break;
			}
		}
		return r;
	}

	public void onPause() {
		for (int i = 0; i < this.plugins.size(); i++) {
			this.plugins.get(i).onPause();
		}
	}

	public void onPostPause() {
		for (int i = 0; i < this.plugins.size(); i++) {
			this.plugins.get(i).onPostPause();
		}
	}

	public void onResume() {
		for (int i = 0; i < this.plugins.size(); i++) {
			this.plugins.get(i).onResume();
		}
	}

	public void onPostResume() {
		for (int i = 0; i < this.plugins.size(); i++) {
			this.plugins.get(i).onPostResume();
		}
	}

	/**
	 * Duplicates are found by fully qualified class name, so a second instance of the same class
	 * is not stored.
	 */
	public void registerPlugin(Plugin plugin) {
		String pluginName = plugin.getClass().getName();

		if (!pluginNames.contains(pluginName)) {
			plugins.add(plugin);
			pluginNames.add(pluginName);
		}
	}
}
