/*
 * Lays out the first block of the data that G122Pulser.loadData parses. It begins with the same
 * fields as Reply through curStance and then the four amplitudes. Runtime counters, clear and
 * reset times, dates, a 20-wide name and electrode settings follow. Two fields steer the rest of
 * the program: each set bit of groupSet causes one ProgramGroupInfo to be read after this block,
 * and groupActID is sent by runParamRecovery. Its total length() is where the program group
 * records begin, so resizing any field here shifts all of them.
 */
package com.torvitor.gardaza.support.command.device.g122.struct;

import com.torvitor.gardaza.support.command.parse.struct.PStruct;
import com.torvitor.gardaza.support.command.parse.struct.field.PByte;
import com.torvitor.gardaza.support.command.parse.struct.field.PInt;
import com.torvitor.gardaza.support.command.parse.struct.field.PLong;
import com.torvitor.gardaza.support.command.parse.struct.field.PString;

public class Telemeter extends PStruct {
    public PInt ok              = Int(1);
    public PInt model           = Int(1);
    public PInt serial          = Int(3);
    public PInt[] version       = array(Int(1),3);
    public PInt memType         = Int(1);
    public PInt sessionID       = Int(2);
    public PInt bleState        = Int(1);
    /**
     * runParamRecovery sends this value as the last parameter of its command.
     */
    public PInt groupActID      = Int(1);
    /**
     * Bit i set means slot i of programGroupInfos is parsed; bit i clear leaves that slot null.
     */
    public PInt groupSet        = Int(2);
    public PInt indicate        = Int(2);
    public PInt flag            = Int(2);
    public PInt batteryVoltage  = Int(2);
    public PInt groupFlag       = Int(2);
    public PInt curStance       = Int(1);

    public PByte res1      	    =	Byte(1);

    /**
     * Declared as four separate two-width fields where Reply uses a four-entry array; the byte
     * positions are the same.
     */
    public PInt	amp1				= 	Int(2);
    public PInt amp2				= 	Int(2);
    public PInt amp3				= 	Int(2);
    public PInt amp4				= 	Int(2);

    public PLong clock				=	Long(4);
    public PLong runTime			=	Long(4);
    public PLong runTimeReset		=	Long(4);
    public PLong workTimeReset      =   Long(4);
    public PInt lifeThreshold 		=	Int(2);
    public PInt currentUselife 		=	Int(2);
    public PLong lastClearTime 		=	Long(4);
    public PLong lastResetTime		=	Long(4);
    public PInt lastClearYear		=	Int(1);
    public PInt lastClearMonth		=	Int(1);
    public PInt lastClearDay		=	Int(1);
    public PInt stanceResult		=	Int(1);
    public PInt chargingCurrentGear	=	Int(1);
    public PInt compileDescInfoYear	=	Int(1);
    public PInt compileDescInfoMonth=	Int(1);
    public PInt compileDescInfoDay	=	Int(1);
    public PInt timingStimulationGroup 	   =	Int(1);
    public PByte res2				= Byte(1);

    public PInt powerOnCurrent		= Int(2);
    public PByte res3               = Byte(4);
    /**
     * Declared with a width of 20.
     */
    public PString name				= Str(20);
    public PInt electrodeConfig		= Int(1);
    public PInt year			    = Int(1);
    public PInt month				= Int(1);
    public PInt day					= Int(1);
    public PInt electrodeOneModel	= Int(1);
    public PInt electrodeOneSide	= Int(1);
    public PInt electrodeOneTarget	= Int(1);
    public PInt electrodeTwoModel	= Int(1);
    public PInt electrodeTwoSide	= Int(1);
    public PInt electrodeTwoTarget	= Int(1);
    /**
     * The two-byte CRC ends this block; the next byte is the first ProgramGroupInfo, if any.
     */
    public PByte	CRC 			= Byte(2);
}
