/*
 * Runs the MIDlet lifecycle: the first start shows a new SSCanvas, a pause saves the current
 * screen for the next start to restore, and the static instance lets other code quit.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class SangoSun extends MIDlet {  
	public static SangoSun instance;
	Displayable dis = null;
	
	public SangoSun() { instance = this; }
	
	public void startApp() {
		if(dis != null) {
			Display.getDisplay(this).setCurrent(dis);
			return;
		}
		instance = this;
		SSCanvas canvas = new SSCanvas();
		Display.getDisplay(this).setCurrent(canvas);
	}
	public void pauseApp() {
		dis = Display.getDisplay(this).getCurrent();
	}
	public void destroyApp(boolean cond) {
		instance.notifyDestroyed();
	    instance = null;
	}
	// 结束程序
	public static void quitApp() {
		// Needs instance still set, since destroyApp itself calls through it.
		instance.destroyApp(true);
		instance = null;
	}
}
