package com.prirevik.rpg.g2d;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

/**
 * A sprite batch shader made by ShaderFactory.
 */
public class RPGShader extends ShaderProgram {

    public RPGShader(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }
}
