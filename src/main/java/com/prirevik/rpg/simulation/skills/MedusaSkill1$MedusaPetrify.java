package com.prirevik.rpg.simulation.skills;

/**
 * The buff of Medusa's first skill: the target is turned to stone. Top-level with the '$' in
 * its name, as the code imports it by that name.
 */
public class MedusaSkill1$MedusaPetrify
{
}
