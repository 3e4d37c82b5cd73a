create table t_bas_billtypeparameter (fformid varchar(50), fbilltypeid bigint, fdata varchar(100000));
create table T_BAS_BILLTYPE (fid bigint primary key, fnumber varchar(50));
create table t_bd_biztype (fid bigint primary key, fispreset char(1) default '0');
create table t_bd_linetypeentry (fid bigint, fentryid bigint primary key, fseq int, flinetypeid bigint, fisdefault char(1), fispreset char(1));
