package com.prirevik.rpg.g2d;

import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.LongMap;

/**
 * Makes sprite batch shaders from a mask of attributes, one shader per mask.
 */
public class ShaderFactory {

    /**
     * Effects a shader can apply to the tinted texel, in this order.
     */
    public enum ShaderAttribute {
        DESATURATE,
        DARKEN,
        WHITEN
    }

    private static final String VERTEX = "attribute vec4 a_position;\nattribute vec4 a_color;\nattribute vec2 a_texCoord0;\n"
            + "uniform mat4 u_projTrans;\nvarying vec4 v_color;\nvarying vec2 v_texCoords;\n"
            + "void main() {\n  v_color = a_color;\n  v_color.a = v_color.a * (255.0 / 254.0);\n"
            + "  v_texCoords = a_texCoord0;\n  gl_Position = u_projTrans * a_position;\n}\n";

    private static final String FRAGMENT = "#ifdef GL_ES\nprecision mediump float;\n#endif\n"
            + "varying vec4 v_color;\nvarying vec2 v_texCoords;\nuniform sampler2D u_texture;\n"
            + "void main() {\n  vec4 c = v_color * texture2D(u_texture, v_texCoords);\n"
            + "#ifdef DESATURATE\n  c.rgb = vec3(dot(c.rgb, vec3(0.299, 0.587, 0.114)));\n#endif\n"
            + "#ifdef DARKEN\n  c.rgb = c.rgb * 0.5;\n#endif\n"
            + "#ifdef WHITEN\n  c.rgb = mix(c.rgb, vec3(1.0), 0.75);\n#endif\n"
            + "  gl_FragColor = c;\n}\n";

    private final LongMap<RPGShader> shaders = new LongMap<RPGShader>();

    /**
     * Bit n of the mask stands for the attribute of ordinal n.
     */
    public static long getShaderMask(ShaderAttribute... attributes) {
        long mask = 0;
        for (ShaderAttribute attribute : attributes) {
            mask |= 1L << attribute.ordinal();
        }
        return mask;
    }

    /**
     * The shader for the mask is compiled on first request and shared after that.
     */
    public RPGShader createShader(long mask) {
        RPGShader shader = shaders.get(mask);
        if (shader == null) {
            StringBuilder defines = new StringBuilder();
            for (ShaderAttribute attribute : ShaderAttribute.values()) {
                if ((mask & getShaderMask(attribute)) != 0) {
                    defines.append("#define ").append(attribute.name()).append('\n');
                }
            }
            shader = new RPGShader(VERTEX, defines + FRAGMENT);
            if (!shader.isCompiled()) {
                throw new GdxRuntimeException("Shader " + mask + ": " + shader.getLog());
            }
            shaders.put(mask, shader);
        }
        return shader;
    }
}
