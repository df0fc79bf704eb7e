/*
 * Holds one particle's state: a mutable position, a fixed color and horizontal speed, a mutable
 * vertical speed and remaining life, with equality and hashing based on all six values.
 */
package app.particles;

/** A single particle with position, color, velocity and remaining life. */
public final class Particle {
    public double x;
    public double y;
    public final int color;
    public final double dx;
    public double dy;
    public double life;

    public Particle(double x, double y, int color, double dx, double dy, double life) {
        this.x = x;
        this.y = y;
        this.color = color;
        this.dx = dx;
        this.dy = dy;
        this.life = life;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Particle)) {
            return false;
        }
        Particle particle = (Particle) obj;
        // Double.compare makes NaN equal NaN and treats 0.0 and -0.0 as different, which matches
        // Double.hashCode.
        if (Double.compare(this.x, particle.x) == 0 && Double.compare(this.y, particle.y) == 0 && this.color == particle.color && Double.compare(this.dx, particle.dx) == 0 && Double.compare(this.dy, particle.dy) == 0 && Double.compare(this.life, particle.life) == 0) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds each field's hash in declaration order with multiplier 31, consistent with equals;
        // because x, y, dy and life are mutable, the hash changes when they do.
        return Double.hashCode(this.life) + ((Double.hashCode(this.dy) + ((Double.hashCode(this.dx) + ((Integer.hashCode(this.color) + ((Double.hashCode(this.y) + (Double.hashCode(this.x) * 31)) * 31)) * 31)) * 31)) * 31);
    }

    @Override
    public String toString() {
        return "Particle(x=" + x + ", y=" + y + ", color=" + this.color + ", dx=" + this.dx + ", dy=" + dy + ", life=" + life + ")";
    }
}
