/*
 * Static numeric helpers: sgn gives the magnitude of a with the sign of b, and mod gives a
 * remainder whose quotient is truncated toward zero.
 */
package eu.bratavex.espas.gui.server.coordinates;

public class AACGMMath {
	static double sgn(double a, double b) {
		double x = 0.0;

		x = (a >= 0) ? a : -a;

		return (b >= 0) ? x : -x;
	}

	static double mod(double x, double y) {
		double quotient = x/y;

		if (quotient >= 0) {
            quotient = Math.floor(quotient);
        } else {
			quotient = -Math.floor(-quotient);
		}

		// For example, mod(-7, 3) truncates -2.33 to -2, giving -7 - (3 * -2) = -1; a zero y
		// yields NaN.
		return x - (y*quotient);
	}
}
