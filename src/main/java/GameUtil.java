/*
 * Shared static helpers: screen clearing, rectangle, point and triangle hit tests, loading of
 * strings, a password and images from resources, tiled drawing and a loading bar. Instances hold a
 * name with speed, power, spin and stamina values. The drawing code assumes a 640 by 360 screen.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 用于存储几个计数值和一些静态功能函数
 */
public class GameUtil{
	// 主界面清屏
	public static void clearScreen(Graphics g){
		g.setColor(0xffffff);
		g.fillRect(0, 0, 640, 360);
	}	
	// 检测矩形相交
	public static boolean rectsIntersect(int x1,int y1,int w1,int h1,
										int x2,int y2,int w2,int h2){
		// Edges are inclusive: boxes that only touch, such as x 0 width 10 against x 10, still
		// count as intersecting.
		if(x1 + w1 < x2)
			return false;
		if(y1 + h1 < y2)
			return false;
		if(x1 > x2 + w2)
			return false;
		if(y1 > y2 + h2)
			return false;
		return true;
	}
	public static boolean rectsIntersect(int[] rect1,int[] rect2){
		return rectsIntersect(rect1[0],rect1[1],rect1[2],rect1[3], rect2[0],rect2[1],rect2[2],rect2[3]);
	}
	// 点在某个矩形里面的检测
	public static boolean pointInRect(int x, int y, int rx, int ry, int rw, int rh){
		// Unlike rectsIntersect this test is half-open, so a point on the right or bottom edge is
		// outside.
		if(x < rx || x >= rx + rw)
			return false;
		if(y < ry || y >= ry + rh)
			return false;
		return true;
	}
	// 在/strings.bin中读取第id个以"<>"分隔的字符串
	public static String loadString(int id) {
		DataInputStream in = null;
		in = new DataInputStream("".getClass().getResourceAsStream("/strings.bin"));
		StringBuffer buf = new StringBuffer("");
		String str = null;
		StringBuffer sb = new StringBuffer();
		try {
			int ch;
			while( -1 != (ch = in.read()) ){
				sb.append((char)ch);
			}
			in.close();
		} catch (Exception e) {
			System.out.println("Exception while reading String."+e);
		}	
		str = new String(sb);
		int charInd = 0;
		int delimInd = 0;
		// Each step jumps to the next "<>" after the current one. With the text "<>A<>B", id 0
		// gives substring(2, 3) = "A". Id 1 finds the delimiter at 3 and returns substring(5, 6) =
		// "B", since the last entry runs to the end of the text.
		for (int i = id; i != 0; i--) {
			charInd = str.indexOf("<>", charInd + 1);
		}
		delimInd = str.indexOf("<>", charInd + 1);
		if (delimInd == -1)
			delimInd = str.length();
		// 取分隔符之后到下一个分隔符之前的内容
		buf = new StringBuffer(str.substring(charInd + 2, delimInd));
		return buf.toString();		
	}
	// 加载读取密码
	public static String loadPassword(String file) {
		String pw = "";
		try {
			DataInputStream in = new DataInputStream("".getClass().getResourceAsStream(file));
			// The first four bytes give the character count, and each following group of four
			// bytes becomes one character. On an exception pw keeps whatever was built, which is
			// empty if the header failed.
			int len  = SaveData.bytesToInt(in.readByte(), in.readByte(),in.readByte(),in.readByte());
			byte[] bs = new byte[len * 4];
			in.read(bs);
			char[] ch = new char[bs.length / 4];
			for(int i = 0; i < ch.length; i++){
				ch[i] = (char)SaveData.bytesToInt(bs[0+i*4], bs[1+i*4],bs[2+i*4],bs[3+i*4]);
				pw = pw.concat(ch[i] +"");
			}
		} catch (Exception e) {
			System.out.println("Exception while readPass:"+e);
		}
		return pw;
	}
	public static Image loadImage(String fileName) {
		Image im = null;
		try{
			// Read through the resource stream, as every other resource is, from any thread.
			im = Image.createImage("".getClass().getResourceAsStream(fileName));
		}
		catch(Exception e) {
			System.out.println("Exception while creating Image..."+fileName);
		}
		return im;
	}
	// 平铺图片
	public static void tileImage(Graphics g, int[] rect, Image img) {
		// The current clip is saved and restored, so tiling only draws inside rect. Tiles start at
		// its top-left corner, and partial tiles at the edges are clipped.
		int curClip[] = new int[4];
		curClip[0] = g.getClipX();
		curClip[1] = g.getClipY();
		curClip[2] = g.getClipWidth();
		curClip[3] = g.getClipHeight();
		g.setClip(rect[0], rect[1], rect[2], rect[3]);
		for (int x = rect[0]; x < rect[0] + rect[2]; x += img.getWidth())
			for (int y = rect[1]; y < rect[1] + rect[3]; y += img.getHeight())
				g.drawImage(img, x, y, 0);
		g.setClip(curClip[0], curClip[1], curClip[2], curClip[3]);
	}
	// 加载读条
	public static void drawLoadingBar(Graphics g, int percent, Image img, Image imgBack) {
		int height = img.getHeight();
		int width = img.getWidth();
		int progress = percent;
		// percent counts tenths and is capped at 10. E.g. an image 100 high at 4 fills the bottom
		// 40 pixels green behind it.
		if (progress > 10)
			progress = 10;
		int loadHeight = height * progress / 10;
		g.setColor(0);
		g.fillRect((640 - width) >> 1, (360 - height) >> 1, width, height);
		g.setColor(0xB4DA4F);
		g.fillRect((640 - width) >> 1, ((360 + height) >> 1) - loadHeight, width, loadHeight);
		// Anchor 3 is HCENTER | VCENTER, centring the image on the screen; the label strip is
		// tiled just below it.
		g.drawImage(img, 320, 180, 3);
		GameUtil.tileImage(g, new int[] {160, (360 + height) >> 1, 320, GameCanvas._menuFont.getHeight() * 2}, imgBack);
		GameCanvas._menuFont.drawString(g, "Loading", 320, ((360 + height) >> 1) + GameCanvas._menuFont.getHeight(), 3);
	}

	/**
	 * Stats start at 1 here; the no-argument constructor leaves them 0 and name null.
	 */
	public GameUtil(String name){
		this.name = name;
		this.speed = 1;
		this.power = 1;
		this.spin = 1;
		this.stamina = 1;
	}
	public GameUtil(){}
	// 设置速度
	public final void setSpeed(int val){
		speed = val;
	}
	// 获取速度
	public final int getSpeed(){
		return speed;
	}
	// 设置力量
	public final void setPower(int val){
		power = val;
	}
	// 获取力量
	public final int getPower(){
		return power;
	}
	// 设置旋转
	public final void setSpin(int val){
		spin = val;
	}
	// 获取旋转
	public final int getSpin(){
		return spin;
	}
	// 设置耐力
	public final void setStamina(int val){
		stamina = val;
	}
	// 获取耐力
	public final int getStamina(){
		return stamina;
	}
	// 返回0-(modulus-1)
	public static int currentTimeMod(int modulus){
		// A modulus of 0 throws ArithmeticException.
		return (int)(System.currentTimeMillis() % modulus);
	}
	// 判断某个点在某个三角形里面
	public static boolean pointInTriangle(int[][] triPoint, int px, int py) {
		// Values are widened to long so the cross products cannot overflow int.
		long x2 = triPoint[0][0];
		long y2 = triPoint[0][1];
		long x1 = triPoint[1][0];
		long y1 = triPoint[1][1];
		long x0 = triPoint[2][0];
		long y0 = triPoint[2][1];
		long x = px;
		long y = py;
		long area = Math.abs((x1 - x2) * (y0 - y2) - (x0 - x2) * (y1 - y2));
		long areaA = Math.abs((x2 - x) * (y1 - y) - (x1 - x) * (y2 - y));
		long areaB = Math.abs((x1 - x) * (y0 - y) - (x0 - x) * (y1 - y));
		long areaC = Math.abs((x0 - x) * (y2 - y) - (x2 - x) * (y0 - y));
		// Each term is twice a sub-triangle's area, and they add up to the whole only for points
		// inside the triangle or on an edge. Since all values are whole numbers, any nonzero
		// difference times 10000 exceeds 39, so the sums must match exactly.
		if(Math.abs(areaA + areaB + areaC - area) * 10000 <= 39)
			return true;
		return false;
	}
	public int power;
	public int spin;
	public int speed;
	public int stamina;
	String name;
}
