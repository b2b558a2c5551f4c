/* Stand-in for AndEngine GLES1: a background showing an entity over a colour. */
package org.anddev.andengine.entity.scene.background;

import org.anddev.andengine.entity.IEntity;

public class EntityBackground extends ColorBackground {
	protected IEntity mEntity;

	public EntityBackground(final IEntity pEntity) {
		this(0, 0, 0, pEntity);
	}

	public EntityBackground(final float pRed, final float pGreen, final float pBlue, final IEntity pEntity) {
		super(pRed, pGreen, pBlue);
		this.mEntity = pEntity;
	}

	public IEntity getEntity() {
		return this.mEntity;
	}
}
