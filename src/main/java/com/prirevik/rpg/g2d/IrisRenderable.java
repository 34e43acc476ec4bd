/*
 * Darkens the view with an iris shader whose fade values are tweened in an endless loop. The
 * constructor builds a rectangle mesh and registers a tween on shaderParams with the
 * representation manager's tween manager. render pauses the shared poly batch, draws the mesh with
 * the iris shader using those values, then resumes the batch. It never expires and its update does
 * nothing.
 */
package com.prirevik.rpg.g2d;

import aurelienribon.tweenengine.Tween;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.Gdx;
import com.prirevik.rpg.RPG;
import com.prirevik.rpg.assets.RPGAssetManager;

public class IrisRenderable implements Renderable2D
{

    public IrisRenderable(RepresentationManager representationManager, float x, float y, float width, float height)
    {
        // Room for six vertices with no indices, each vertex holding only an x, y, z position.
        this.mesh = new Mesh(true, 6, 0, new VertexAttribute(VertexAttributes.Usage.Position, 3, ShaderProgram.POSITION_ATTRIBUTE));
        // This corner order, drawn as a triangle strip, makes two triangles that cover the
        // rectangle.
        this.mesh.setVertices(new float[] { x, y, 0.0f, x, y + height, 0.0f, x + width, y, 0.0f, x + width, y + height, 0.0f });
        // Screen centre in pixels, taken once when the object is built.
        this.center = new Vector2(Gdx.graphics.getWidth() / 2.0f, Gdx.graphics.getHeight() / 2.0f);
        // With a 1280-pixel-wide screen, the fade length is 64 and the fade start is 640.
        this.shaderParams.set(Gdx.graphics.getWidth() / 20.0f, Gdx.graphics.getWidth() / 2.0f);
        
        // Moves shaderParams toward 0 and 0 over one second, then back again, repeating without
        // end and with no pause, as long as the tween manager is updated.
        Tween tween = Tween.to(this.shaderParams, 4, 1.0f).target(0.0f, 0.0f).repeatYoyo(-1, 0.0f);
        representationManager.getTweenManager().add(tween);
    }
    
    @Override
    public void dispose(RPGAssetManager assetManager)
    {
        this.mesh.dispose();
    }
    
    @Override
    public float getDrawOrder()
    {
        return 0.0f;
    }
    
    @Override
    public float getGroundX()
    {
        return 0.0f;
    }
    
    @Override
    public float getGroundY()
    {
        return 0.0f;
    }
    
    public Vector2 getShaderParams()
    {
        return this.shaderParams;
    }
    
    @Override
    public boolean isAlive()
    {
        // Never reports itself dead, so it stays until something else removes it.
        return true;
    }
    
    @Override
    public void render(RenderContext2D context)
    {
        // The batch is ended so its pending sprites are flushed before the raw GL draw, and begun
        // again afterwards so later renderables find it active.
        context.getPolyBatch().end();
        
        ShaderProgram shader = context.getIrisShader();
        shader.begin();
        // The projection comes from the stage camera, not from the batch.
        shader.setUniformMatrix("u_projTrans", RPG.app.getStage().getViewport().getCamera().combined);
        shader.setUniformf("u_fadeLength", this.shaderParams.x);
        shader.setUniformf("u_fadeStart", this.shaderParams.y);
        shader.setUniformf("center", this.center);
        // Culling is turned off and standard alpha blending is enabled so the shader's output
        // alpha fades the rectangle over the scene.
        Gdx.gl.glDisable(GL20.GL_CULL_FACE);
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        this.mesh.render(shader, GL20.GL_TRIANGLE_STRIP);
        shader.end();
        
        context.getPolyBatch().begin();
    }
    
    @Override
    public void update(RenderContext2D context, float gdxDelta, float rpgDelta)
    {
    }
    
    private Vector2 center = new Vector2();
    private Mesh mesh;
    private Vector2 shaderParams = new Vector2();

}
