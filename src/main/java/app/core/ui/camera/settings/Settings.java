/*
 * Holds one process-wide ratio, starting at 26, in a lazily created instance guarded by
 * double-checked locking on a volatile field.
 */
package app.core.ui.camera.settings;

public class Settings {

	public volatile static Settings instance;
	public double ratio = 26;
	
	public static Settings getInstance(){
		if(instance == null){
			synchronized (Settings.class) {
				if(instance == null){
					instance = new Settings();
				}
			}
		}
		return instance;
	}
	
	public void setRatio(double ratio){
		this.ratio = ratio;
	}
	
	public double getRatio(){
		return this.ratio;
	}
}
