create table t_pssc_planreminderentry (fentryid bigint primary key, freminderid bigint, floseefficacy char(1) default '0');
