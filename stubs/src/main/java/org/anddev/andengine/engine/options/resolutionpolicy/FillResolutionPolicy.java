/* Stand-in for AndEngine GLES1: the render surface fills the space it is given. */
package org.anddev.andengine.engine.options.resolutionpolicy;

public class FillResolutionPolicy implements IResolutionPolicy {
}
