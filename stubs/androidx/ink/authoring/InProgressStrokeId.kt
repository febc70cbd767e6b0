// Stand-in for androidx.ink.authoring.InProgressStrokeId: names one stroke of an InProgressStrokesView, by identity.
package androidx.ink.authoring

class InProgressStrokeId internal constructor()
