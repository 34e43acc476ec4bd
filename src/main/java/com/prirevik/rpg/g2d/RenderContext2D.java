/*
 * Builds the drawing state that renderables share: three batch shaders from a fresh ShaderFactory,
 * a separately compiled iris shader, one PolygonSpriteBatch whose shader is set to the decal
 * shader, and a Spine SkeletonRenderer. The camera and world-to-iso transform come from the
 * caller, and the stored references are kept, not copied. Renderables read all of these through
 * the getters; nothing here begins or ends the batch.
 */
package com.prirevik.rpg.g2d;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.esotericsoftware.spine.SkeletonRenderer;

/**
 * What renderables draw with: one polygon batch (its normal shader is the decal shader), the
 * effect shaders (the sprite ones from ShaderFactory), the camera, the Spine skeleton renderer and
 * the world-to-iso transform.
 */
public class RenderContext2D
{

    /**
     * GL ES fragment shaders need a default float precision, and the #ifdef keeps this line out of
     * desktop GLSL.
     */
    private static final String PRECISION = "#ifdef GL_ES\nprecision mediump float;\n#endif\n";

    /**
     * The iris vertex shader passes only position, and the fragment shader below works in window
     * pixels. For example, fadeStart 100, fadeLength 50 and a pixel 125 from center give an alpha
     * of (125-100)/50 = 0.5. The max keeps a zero fadeLength from dividing by zero, which gives a
     * hard edge.
     */
    private static final String IRIS_VERTEX = "attribute vec4 a_position;\nuniform mat4 u_projTrans;\n"
            + "void main() {\n  gl_Position = u_projTrans * a_position;\n}\n";

    /** Black, clear inside u_fadeStart pixels of center and opaque u_fadeLength pixels further out. */
    private static final String IRIS_FRAGMENT = PRECISION + "uniform float u_fadeLength;\nuniform float u_fadeStart;\n"
            + "uniform vec2 center;\nvoid main() {\n  float d = distance(gl_FragCoord.xy, center) - u_fadeStart;\n"
            + "  gl_FragColor = vec4(0.0, 0.0, 0.0, clamp(d / max(u_fadeLength, 0.001), 0.0, 1.0));\n}\n";

    public RenderContext2D(OrthographicCamera camera, Affine2 worldToIso)
    {
        this.camera = camera;
        this.worldToIso = worldToIso;
        // The factory is local, so its mask cache ends here and each context compiles its own
        // shaders. Mask 0 adds no defines, DESATURATE is mask 1 and DARKEN is mask 2.
        ShaderFactory shaders = new ShaderFactory();
        this.decalShader = shaders.createShader(0);
        this.darkDecalShader = shaders.createShader(ShaderFactory.getShaderMask(ShaderFactory.ShaderAttribute.DARKEN));
        this.desaturateShader = shaders.createShader(ShaderFactory.getShaderMask(ShaderFactory.ShaderAttribute.DESATURATE));
        this.irisShader = compile(IRIS_VERTEX, IRIS_FRAGMENT);
        this.polyBatch = new PolygonSpriteBatch();
        // This replaces the batch's default shader, so plain draws use the decal shader. A
        // renderable that switches shaders leaves its own shader in place until something sets
        // this one back.
        this.polyBatch.setShader(this.decalShader);
        this.skeletonRenderer = new SkeletonRenderer();
    }

    private static ShaderProgram compile(String vertex, String fragment)
    {
        ShaderProgram shader = new ShaderProgram(vertex, fragment);
        // A failed compile is raised with the GL log rather than returning an unusable program.
        if (!shader.isCompiled())
        {
            throw new GdxRuntimeException(shader.getLog());
        }
        return shader;
    }

    public OrthographicCamera getCamera()
    {
        return this.camera;
    }

    public ShaderProgram getDarkDecalShader()
    {
        return this.darkDecalShader;
    }

    public ShaderProgram getDecalShader()
    {
        return this.decalShader;
    }

    public ShaderProgram getDesaturateShader()
    {
        return this.desaturateShader;
    }

    public ShaderProgram getIrisShader()
    {
        return this.irisShader;
    }

    public PolygonSpriteBatch getPolyBatch()
    {
        return this.polyBatch;
    }

    public SkeletonRenderer getSkeletonRenderer()
    {
        return this.skeletonRenderer;
    }

    /**
     * Writes the iso (screen-plane) point of the given world position into out.
     */
    public void transformWorldToIso(Vector2 world, Vector2 out)
    {
        // out is set to world first and then transformed in place, so out may be the same vector
        // as world.
        this.worldToIso.applyTo(out.set(world));
    }

    private final OrthographicCamera camera;
    private final ShaderProgram darkDecalShader;
    private final ShaderProgram decalShader;
    private final ShaderProgram desaturateShader;
    private final ShaderProgram irisShader;
    private final PolygonSpriteBatch polyBatch;
    private final SkeletonRenderer skeletonRenderer;
    private final Affine2 worldToIso;

}
