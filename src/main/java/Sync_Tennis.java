/*
 * MIDlet entry point: the constructor stores itself in the static instance and starts a
 * GameCanvas. startApp puts that canvas on the static display, and destroyApp stops it before
 * notifying the platform.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Sync_Tennis extends MIDlet
{
	public static Display display;
	private GameCanvas canvas = new GameCanvas();

	public static Sync_Tennis instance;
	
    public Sync_Tennis()
    {
		instance = this;
        canvas.start();
    }
 
    /*
    指定的应用程序活动已经重新启动
    */
    public void startApp()
    {
        display = Display.getDisplay(this);
        display.setCurrent(canvas);
    }
 
    /*
    指定的应用程序活动已经暂时的暂停了
    */
    public void pauseApp()
    {
    }
     
    /*
    停止画布并通知应用程序结束
    */
    public void destroyApp(boolean unconditional)
    {
        canvas.stop();
        canvas = null;
        this.notifyDestroyed();
    }
}
