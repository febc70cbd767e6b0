// Stand-in for androidx.ink.brush.InputToolType: the kind of pointer that made a stroke input.
package androidx.ink.brush

enum class InputToolType { UNKNOWN, MOUSE, TOUCH, STYLUS }
