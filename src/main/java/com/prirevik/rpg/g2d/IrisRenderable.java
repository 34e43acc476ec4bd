package com.prirevik.rpg.g2d;

import a.a.d_2;

import com.badlogic.gdx.graphics.glutils.t;
import com.badlogic.gdx.graphics.i;
import com.badlogic.gdx.graphics.q;
import com.badlogic.gdx.math.p;
import com.badlogic.gdx.utils.b.a_2;
import com.prirevik.rpg.RPG;
import com.prirevik.rpg.assets.RPGAssetManager;

public class IrisRenderable implements Renderable2D
{

    /**
     * Four vertices form a triangle strip over the rectangle from (x, y) to (x + width, y +
     * height). For a 1280-wide screen the fade length starts at 64 and the fade start at 640.
     */
    public IrisRenderable(RepresentationManager representationManager, float x, float y, float width, float height)
    {
        this.mesh = new i(true, 6, 0, new q(1, 3, "a_position"));
        this.mesh.a(new float[] { x, y, 0.0f, x, y + height, 0.0f, x + width, y, 0.0f, x + width, y + height, 0.0f });
        this.center = new p(a_2.b.getWidth() / 2.0f, a_2.b.getHeight() / 2.0f);
        this.shaderParams.b(a_2.b.getWidth() / 20.0f, a_2.b.getWidth() / 2.0f);
        
        // The representation manager's tween manager animates shaderParams, so the fade changes
        // without any work in update.
        d_2 tween = (d_2) d_2.a(this.shaderParams, 4, 1.0f).a(0.0f, 0.0f).b(-1, 0.0f);
        representationManager.getTweenManager().a(tween);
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
    
    public p getShaderParams()
    {
        return this.shaderParams;
    }
    
    @Override
    public boolean isAlive()
    {
        // Never reports itself dead, so its own lifetime never removes it.
        return true;
    }
    
    @Override
    public void render(RenderContext2D context)
    {
        // These poly batch calls bracket the direct mesh draw. The mesh uses the iris shader and
        // the stage camera's projection rather than the batch's.
        context.getPolyBatch().b();
        
        t shader = context.getIrisShader();
        shader.begin();
        shader.setUniformMatrix("u_projTrans", RPG.app.getStage().e().a().combined);
        shader.setUniformf("u_fadeLength", this.shaderParams.b);
        shader.setUniformf("u_fadeStart", this.shaderParams.c);
        shader.setUniformf("center", this.center);
        a_2.g.glDisable(2885);
        // GL_BLEND with GL_SRC_ALPHA / GL_ONE_MINUS_SRC_ALPHA
        a_2.g.glEnable(3042);
        a_2.g.glBlendFunc(770, 771);
        // GL_TRIANGLE_STRIP
        this.mesh.a(shader, 5);
        shader.end();
        
        context.getPolyBatch().a();
    }
    
    @Override
    public void update(RenderContext2D context, float gdxDelta, float rpgDelta)
    {
    }
    
    private p center = new p();
    private i mesh;
    private p shaderParams = new p();

}
