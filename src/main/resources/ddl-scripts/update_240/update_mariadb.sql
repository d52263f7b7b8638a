update applicationinfo set prop_value='240' where prop_name='db_layout';
