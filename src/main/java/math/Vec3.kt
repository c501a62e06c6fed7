package math

class Vec3(var x: Float, var y: Float, var z: Float)
