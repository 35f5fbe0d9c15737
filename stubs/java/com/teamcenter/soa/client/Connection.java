// Stands in for the dispatcher host's server connection; the stand-in host has no server.
package com.teamcenter.soa.client;

public class Connection
{
}
