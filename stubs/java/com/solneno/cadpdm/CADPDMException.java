// Stands in for the maker's CAD-PDM library exception.
package com.solneno.cadpdm;

public class CADPDMException extends Exception
{
}
