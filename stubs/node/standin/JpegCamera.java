// Stand-in for the node's camera (not the real device): on take photo (type 4, payload 04 03) it draws its own clock as a small JPEG and sends it as type-108 packets (start, data with offset, end, as ishell.PacketProcessor reads them).
package standin;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.LocalTime;

import javax.imageio.ImageIO;

public class JpegCamera implements NodeStandIn.Handler {

	private static final int SIZE = 96, CHUNK = 100;

	@Override
	public void packet(NodeStandIn node, int type, byte[] payload) {
		if (type == 4 && payload.length == 2 && payload[0] == 4 && payload[1] == 3) {
			byte[] jpeg = photo(LocalTime.now());
			node.send(108, new byte[] { 1, (byte) (jpeg.length >> 24), (byte) (jpeg.length >> 16), (byte) (jpeg.length >> 8), (byte) jpeg.length });
			for (int off = 0; off < jpeg.length; off += CHUNK) {
				int n = Math.min(CHUNK, jpeg.length - off);
				byte[] p = new byte[5 + n];
				p[0] = 2;
				p[1] = (byte) (off >> 24);
				p[2] = (byte) (off >> 16);
				p[3] = (byte) (off >> 8);
				p[4] = (byte) off;
				System.arraycopy(jpeg, off, p, 5, n);
				node.send(108, p);
			}
			node.send(108, new byte[] { 3 });
			System.out.println("photo sent: " + jpeg.length + " bytes");
		}
	}

	@Override
	public boolean command(NodeStandIn node, String[] words) {
		return false;
	}

	/** A clock face showing the time, as JPEG bytes */
	static byte[] photo(LocalTime time) {
		BufferedImage img = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, SIZE, SIZE);
		int c = SIZE / 2, r = SIZE / 2 - 4;
		g.setColor(Color.DARK_GRAY);
		g.setStroke(new BasicStroke(2));
		g.drawOval(c - r, c - r, 2 * r, 2 * r);
		double sec = time.getSecond() + time.getNano() / 1e9;
		double min = time.getMinute() + sec / 60;
		hand(g, c, r * 0.5, (time.getHour() % 12 + min / 60) / 12, 4, Color.BLACK);
		hand(g, c, r * 0.8, min / 60, 3, Color.BLACK);
		hand(g, c, r * 0.9, sec / 60, 1, Color.RED);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "jpg", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	private static void hand(Graphics2D g, int c, double length, double turn, int width, Color color) {
		double a = turn * 2 * Math.PI;
		g.setColor(color);
		g.setStroke(new BasicStroke(width));
		g.drawLine(c, c, (int) Math.round(c + length * Math.sin(a)), (int) Math.round(c - length * Math.cos(a)));
	}
}
