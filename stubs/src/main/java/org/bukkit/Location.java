// Stand-in for the Bukkit API: a point in a world, named by the world's name.
package org.bukkit;

public class Location {

    private final String world;
    private double x;
    private double y;
    private double z;

    public Location(String world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Moves this location by the given amounts and returns it. */
    public Location add(double x, double y, double z) {
        this.x += x;
        this.y += y;
        this.z += z;
        return this;
    }

    @Override
    public Location clone() {
        return new Location(world, x, y, z);
    }

    public String getWorld() {
        return world;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    @Override
    public String toString() {
        return world + " " + x + " " + y + " " + z;
    }
}
