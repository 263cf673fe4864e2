/*
 * Stand-in for the game engine's native library (libHitmanBloodMoney.so), which MainActivity loads
 * with System.loadLibrary("HitmanBloodMoney"). The engine is not part of this project: this file
 * only lets that load succeed. The native methods are answered by the Robolectric shadows beside it
 * (stubs/engine/engine/), which record each call in EngineStandIn.
 */
