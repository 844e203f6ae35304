/*
 * Checks DrawableEllipse's conversion of a 2-D Gaussian mean and covariance into ellipse
 * parameters (centre x, y, two half-axes, angle in degrees), and its bounding box for rotated
 * ellipses.
 */
package tallabex;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class DrawableEllipseTest {

	@Test
	public void gaussContourHalfAxesAndAngle() {
		double[] r = DrawableEllipse.getEllipseParametersFromGaussDistribution(new double[] {0, 0},
				new double[][] {{400.5, 0}, {0, 4}});
		assertArrayEquals(new double[] {0, 0, Math.sqrt(400.5), 2, 0}, r, 1e-9);
		r = DrawableEllipse.getEllipseParametersFromGaussDistribution(new double[] {1, 2},
				new double[][] {{2, 1}, {1, 2}});
		// Covariance {{2,1},{1,2}} has eigenvalues 3 and 1, giving half-axes √3 and 1 with the
		// long axis at 45°, so the angle is compared modulo 180.
		assertArrayEquals(new double[] {1, 2, Math.sqrt(3), 1}, java.util.Arrays.copyOf(r, 4), 1e-9);
		assertEquals(45, (r[4] % 180 + 180) % 180, 1e-9);
	}

	@Test
	public void boundingBoxInEachQuadrant() {
		for (double alpha : new double[] {30, 120, 210, 300}) {
			double c = Math.abs(Math.cos(Math.toRadians(alpha))), s = Math.abs(Math.sin(Math.toRadians(alpha)));
			double hx = 2 * c + s, hy = 2 * s + c;
			assertArrayEquals(new double[] {1 - hx, 1 - hy, 2 * hx, 2 * hy},
					new DrawableEllipse(1, 1, 2, 1, alpha - 360).getBoundingBox(), 1e-9, "alpha " + alpha);
		}
	}
}
