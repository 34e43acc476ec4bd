package com.prirevik.rpg.simulation.skills;

public class MedusaSkill1
{
    /**
     * The buff of Medusa's first skill: the target is turned to stone.
     */
    public static class MedusaPetrify
    {
    }
}
