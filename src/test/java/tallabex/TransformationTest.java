package tallabex;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class TransformationTest {

	@Test
	public void inverseTransformUndoesTransform() {
		Transformation t = new Transformation(500, 400, -3, 0, 45, 10);
		// Scale 10 fits x from -3 to 45 in 480 px; y (0 to 10, 100 px) is centred, 150 px from the bottom.
		assertArrayEquals(new int[] {10, 250}, t.transform(-3, 0));
		double[] xy = t.inverseTransform(123, 45);
		assertArrayEquals(new int[] {123, 45}, t.transform(xy[0], xy[1]));
	}
}
