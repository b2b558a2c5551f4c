/* Stand-in for AndEngine GLES1: how the render surface is sized (the stand-in's view just fills its layout). */
package org.anddev.andengine.engine.options.resolutionpolicy;

public interface IResolutionPolicy {
}
