// Stand-in for the app's backend, which can't be had here: /FIX/publib/validCode, the captcha image of the
// password recovery. Each request draws a new four-digit code as a PNG (width x height) and keeps it for the
// request's session (its JSESSIONID cookie; a new session is opened when it has none) in the table
// validcodes (session, code), which memberweb's findpwd checks.
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

class PublibRoutes {
	/** The seven segments (bit 0 top, then clockwise, bit 6 middle) lit for each digit. */
	private static final int[] DIGITS = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F };
	private final Random random = new Random();

	void register(StubServer s) {
		s.route("/FIX/publib/validCode", r -> {
			String session = r.cookie(Req.SESSION);
			if (session == null || session.isEmpty()) {
				session = UUID.randomUUID().toString().replace("-", "");
				r.ex.getResponseHeaders().add("Set-Cookie", Req.SESSION + "=" + session + "; Path=/");
			}
			String code = String.format("%04d", random.nextInt(10000));
			Map<String, Object> kept = s.find("validcodes", "session", session);
			if (kept == null) s.table("validcodes").add(kept = Data.obj("session", session));
			kept.put("code", code);
			r.send(200, "image/png", png(code, r.intP("width", 100), r.intP("height", 60)));
		});
	}

	/** The code in blue seven-segment digits on white (no fonts needed). */
	static byte[] png(String code, int width, int height) throws IOException {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		g.setColor(Color.BLUE);
		int cell = width / code.length(), w = cell / 2, h = height / 3, t = Math.max(2, cell / 10);
		for (int i = 0; i < code.length(); i++) {
			int x = i * cell + cell / 4, y = height / 6, lit = DIGITS[code.charAt(i) - '0'];
			int[][] seg = { { x, y, w, t }, { x + w - t, y, t, h }, { x + w - t, y + h, t, h }, { x, y + 2 * h - t, w, t },
					{ x, y + h, t, h }, { x, y, t, h }, { x, y + h - t / 2, w, t } };
			for (int k = 0; k < 7; k++)
				if ((lit >> k & 1) != 0) g.fillRect(seg[k][0], seg[k][1], seg[k][2], seg[k][3]);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
