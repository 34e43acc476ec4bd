package com.prirevik.rpg.game.objects;

import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;

/**
 * An entity's Spine skeleton with the animation state that poses it.
 */
public class AnimationElement
{

    public AnimationElement(Skeleton skeleton, AnimationState state)
    {
        this.skeleton = skeleton;
        this.state = state;
    }

    public Skeleton getSkeleton()
    {
        return this.skeleton;
    }

    /**
     * Starts the animation on track 0 with no mix from what played before and poses the skeleton
     * in its first frame at once. The entity is the one the element belongs to; the pose needs
     * nothing else from it.
     */
    public void setAnimationImmediately(Entity entity, String animation, boolean loop)
    {
        this.state.clearTracks();
        this.skeleton.setToSetupPose();
        this.state.setAnimation(0, animation, loop);
        this.state.apply(this.skeleton);
    }

    public void updateWorldTransform()
    {
        this.skeleton.updateWorldTransform();
    }

    private final Skeleton skeleton;
    private final AnimationState state;

}
