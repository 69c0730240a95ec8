// Stand-in for the Paper server API (see README).
package org.bukkit;

public enum Axis { X, Y, Z }
