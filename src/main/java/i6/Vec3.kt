package i6

class Vec3(var x: Float, var y: Float, var z: Float)
