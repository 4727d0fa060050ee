-- Stand-in DDL for the cas tables that the agent pay bill lock SQL names.
CREATE TABLE IF NOT EXISTS t_cas_agentpaybill_e (
    fid BIGINT PRIMARY KEY,
    fversion VARCHAR(64) DEFAULT ' ',
    fmatchflag CHAR(1) DEFAULT '0',
    fispreflag CHAR(1) DEFAULT '0'
);
CREATE TABLE IF NOT EXISTS t_cas_agentpaybillentry_e (
    fentryid BIGINT PRIMARY KEY,
    fversion VARCHAR(64) DEFAULT ' ',
    fentrymatchflag CHAR(1) DEFAULT '0',
    fentryispreflag CHAR(1) DEFAULT '0'
);
